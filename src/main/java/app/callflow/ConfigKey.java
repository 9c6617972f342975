package app.callflow;

/**
 * Entries of the server list ({@link ConfigTable}) and the kinds of registration.
 */
public enum ConfigKey {
    PRIMARY,
    SECONDARY,
    PLAIN,
    EXTENDED,
    EXTENDED_VARIANT,
    PRIMARY_VARIANT,
    PLAIN_VARIANT,
    OPTIONAL,
    FALLBACK,
    UNMAPPED,
    FEEDBACK,
    CALL_QUEST,
    changedRegistration,
    newRegistration,
    sameRegistration
}
