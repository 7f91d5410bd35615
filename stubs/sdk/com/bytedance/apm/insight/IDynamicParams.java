/*
 * Stand-in for the APM SDK's source of per-report values that change at runtime (vendor, not
 * public): the app subclasses it (unnamed.TopGoDynamicParams).
 */
package com.bytedance.apm.insight;

public abstract class IDynamicParams {
    public abstract String getAbSdkVersion();

    public abstract String getUserId();

    public abstract String getUserUniqueID();

    public abstract String getDid();

    public abstract String getSsid();
}
