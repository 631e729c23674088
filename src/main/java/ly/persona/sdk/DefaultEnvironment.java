/*
 * Picks PROD as the environment RestClient starts with.
 */
package ly.persona.sdk;

final class DefaultEnvironment {
    /**
     * Default environment
     */
    static final Environment DEFAULT = Environment.PROD;
}
