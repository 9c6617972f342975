package app.callflow;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririra.util.PririRaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 앱의 환경 설정을 저장하고 관리하는 클래스입니다.
 * SharedPreferences를 사용하여 설정 데이터를 영구적으로 저장합니다.
 * 
 * 주요 기능:
 * 1. 환경 설정 저장 및 조회
 * 2. 설정 데이터 초기화
 * 3. 설정 플래그 관리
 * 4. 타임스탬프 기록
 */
public class PreferenceStore {
    private final String keyFirst = StringDecoder.decode("");
    private final String keySecond = StringDecoder.decode("");
    private final String keyThird = StringDecoder.decode("");
    private final String keyFourth = StringDecoder.decode("");
    private static final String tag = StringDecoder.decode("");
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * PreferenceStore의 싱글톤 인스턴스를 반환합니다.
     * 
     * @return 설정 저장소 인스턴스
     */
    public static PreferenceStore getInstance() {
        return ServiceHolder3.getInstance();
    }

    /**
     * 설정 저장소를 초기화하고 열기를 수행합니다.
     * 
     * @param context 애플리케이션 컨텍스트
     */
    public void open(Context context) {
        // 컨텍스트가 null인 경우 처리하지 않음
        if (context == null) {
            return;
        }

        // SharedPreferences 인스턴스 생성
        prefs = context.getSharedPreferences(
                context.getApplicationContext().getPackageName()
                + StringDecoder.decode("")
                + StringDecoder.decode(""),
                Context.MODE_PRIVATE);

        // 편집기 인스턴스 생성
        editor = prefs.edit();
    }

    // 이하 설정 값 저장/조회 메서드들

    /**
     * 설정 값을 저장합니다.
     * 
     * @param value 저장할 값
     */
    public void saveValue(String value) {
        // SharedPreferences가 초기화되었는지 확인
        if (editor == null || prefs == null) {
            return;
        }
        // 설정 값 저장
        editor.putString(StringDecoder.decode(""), value);
    }

    /**
     * 또 다른 설정 값을 저장합니다.
     * 
     * @param value 저장할 값
     */
    public void saveName(String value) {
        // SharedPreferences가 초기화되었는지 확인
        if (editor == null || prefs == null) {
            return;
        }
        editor.putString(StringDecoder.decode(""), value);
    }

    /**
     * 첫 번째 설정 값을 읽습니다.
     * 
     * @return 첫 번째 설정 값
     */
    public String readPrimary() {
        return prefs.getString(StringDecoder.decode(""), null);
    }

    /**
     * 두 번째 설정 값을 읽습니다.
     * 
     * @return 두 번째 설정 값
     */
    public String readSecondary() {
        return prefs.getString(StringDecoder.decode(""), null);
    }

    /**
     * 세 번째 설정 값을 읽습니다.
     * 
     * @return 세 번째 설정 값
     */
    public String readTertiary() {
        return prefs.getString(StringDecoder.decode(""), null);
    }

    /**
     * 네 번째 설정 값을 읽습니다.
     * 
     * @return 네 번째 설정 값
     */
    public String readQuaternary() {
        return prefs.getString(StringDecoder.decode(""), null);
    }

    /**
     * 특정 플래그 값을 설정합니다.
     * 
     * @param flag 설정할 플래그 값
     */
    public void setFlag(boolean flag) {
        if (editor == null || prefs == null) {
            return;
        }
        if (flag) {
            editor.putString(StringDecoder.decode(""), 
                            StringDecoder.decode(""));
        } else {
            editor.putString(StringDecoder.decode(""), 
                            StringDecoder.decode(""));
        }
    }

    /**
     * 모든 필요한 설정 값이 존재하는지 확인합니다.
     * 
     * @return 모든 필드 존재 여부
     */
    public boolean hasAllFields() {
        return prefs != null &&
                !StringUtil.isEmpty(prefs.getString(StringDecoder.decode(""), null)) &&
                !StringUtil.isEmpty(prefs.getString(StringDecoder.decode(""), null)) &&
                !StringUtil.isEmpty(prefs.getString(StringDecoder.decode(""), null)) &&
                !StringUtil.isEmpty(prefs.getString(StringDecoder.decode(""), null));
    }

    /**
     * 현재 설정 값들의 문자열 표현을 반환합니다.
     * 
     * @return 설정 값들의 문자열 표현, 값이 모두 있지 않으면 null
     */
    @Override
    public String toString() {
        if (!hasAllFields()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        out.append(StringDecoder.decode(""));
        out.append(readPrimary());
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(readSecondary());
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(readQuaternary());
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(StringDecoder.decode(""));
        out.append(readTertiary());

        return out.toString();
    }

    /**
     * 모든 설정 값을 초기화합니다.
     */
    public void clear() {
        if (editor == null) {
            return;
        }
        editor.clear();
        editor.apply();
    }

    /**
     * 현재 시간을 타임스탬프로 저장합니다.
     */
    public void saveTimestamp() {
        if (editor == null || prefs == null) {
            return;
        }
        try {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    StringDecoder.decode(""), 
                    Locale.KOREA);
            editor.putString(StringDecoder.decode(""), simpleDateFormat.format(date));
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * 변경된 설정 값들을 저장합니다.
     */
    public void commit() {
        if (editor != null && prefs != null) {
            editor.apply();
        }
    }
}
