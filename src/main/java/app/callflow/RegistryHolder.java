package app.callflow;

public class RegistryHolder {

    private static final RegistrationController registry = new RegistrationController();

    private RegistryHolder() {
    }

    public static RegistrationController getRegistry() {
        return registry;
    }
}
