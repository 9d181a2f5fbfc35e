// Stand-in for the AppMetrica configuration (com.yandex.metrica.YandexMetricaConfig); the API key
// is kept but never checked.
package com.yandex.metrica;

/**
 * Activation settings, made through newConfigBuilder(apiKey).build().
 */
public class YandexMetricaConfig {

    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
