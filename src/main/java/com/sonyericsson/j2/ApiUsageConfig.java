/*
 * Immutable record of which of four accessory APIs are used: notification, widget, control and
 * sensor.
 */
package com.sonyericsson.j2;

public class ApiUsageConfig {

    private boolean usesControlApi;
    private boolean usesSensorApi;
    private boolean usesWidgetApi;
    private boolean usesNotificationApi;

    /**
     * The argument order is notification, widget, control, sensor, which differs from the order of
     * the field declarations, so callers must pass flags by this position.
     */
    public ApiUsageConfig(boolean usesNotificationApi, boolean usesWidgetApi,
            boolean usesControlApi, boolean usesSensorApi) {
        super();
        this.usesControlApi = usesControlApi;
        this.usesSensorApi = usesSensorApi;
        this.usesWidgetApi = usesWidgetApi;
        this.usesNotificationApi = usesNotificationApi;
    }

    public boolean usesNotificationApi() {
        return usesNotificationApi;
    }

    public boolean usesWidgetApi() {
        return usesWidgetApi;
    }

    public boolean usesControlApi() {
        return usesControlApi;
    }

    public boolean usesSensorApi() {
        return usesSensorApi;
    }

}
