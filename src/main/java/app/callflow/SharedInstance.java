package app.callflow;

/**
 * SharedInstance - FirebaseTokenThread의 단일 인스턴스를 제공하는 클래스
 */
public class SharedInstance {
    /**
     * 클래스 생성자
     * 외부에서 인스턴스 생성을 방지하기 위해 private로 선언
     */
    private SharedInstance() {
    }

    // FirebaseTokenThread의 싱글톤 인스턴스
    private static final FirebaseTokenThread instance = new FirebaseTokenThread();

    /**
     * FirebaseTokenThread 싱글톤 인스턴스를 반환
     * 
     * @return FirebaseTokenThread의 단일 인스턴스
     */
    public static FirebaseTokenThread getInstance() {
        return instance;
    }
}
