package com.velderia.cellfie.entry.data;

/**
 * 실행 설정
 */
public class Config {
    /** 운영 서버 여부 */
    public static boolean bPROD = false;
    /** 상세 로그 출력 여부 */
    public static boolean bOUTPUT_LOG = false;
}
