package app.callflow;

public class ServiceHolder2 {

    private static final ServiceLauncher service = new ServiceLauncher();

    private ServiceHolder2() {
    }

    public static ServiceLauncher getService() {
        return service;
    }
}
