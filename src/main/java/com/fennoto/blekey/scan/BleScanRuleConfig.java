package com.fennoto.blekey.scan;

/**
 * What a scan reports and how long it runs; autoConnect is used by later connects.
 */
public class BleScanRuleConfig {
    private String[] names = new String[0];
    private boolean fuzzy;
    private boolean autoConnect;
    private long scanTimeOut = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /** No names accept every device; fuzzy accepts a name that contains one of them. */
    public boolean accepts(String name) {
        if (names.length == 0)
            return true;
        if (name != null)
            for (String n : names)
                if (fuzzy ? name.contains(n) : name.equals(n))
                    return true;
        return false;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.names = names == null ? new String[0] : names;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            config.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
