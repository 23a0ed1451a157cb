/*
 * Gathers the four modules an Injector is built from and passes itself to AppComponentImpl on
 * build(). Only the app module is required; the service, data and api modules are replaced by
 * newly constructed defaults when left unset. Each setter rejects null at once and returns the
 * builder, so calls can be chained in any order.
 */
package com.telnetro.trivoly.di;

import com.telnetro.trivoly.di2.ApiModule;
import com.telnetro.trivoly.di2.AppModule;
import com.telnetro.trivoly.di2.DataModule;
import com.telnetro.trivoly.di2.ServiceModule;

public final class AppComponentBuilder {
    AppModule appModule;
    ServiceModule helpersModule;
    DataModule persistenceModule;
    ApiModule apiModule;

    AppComponentBuilder() {
    }

    /**
     * The app module is checked before any default is created, so a missing one throws with the
     * builder unchanged. Defaults are written back into this builder's fields, so a second build()
     * reuses the same module objects.
     */
    public Injector build() {
        if (appModule == null) {
            throw new IllegalStateException("appModule must be set");
        }
        if (helpersModule == null) {
            this.helpersModule = new ServiceModule();
        }
        if (persistenceModule == null) {
            this.persistenceModule = new DataModule();
        }
        if (apiModule == null) {
            this.apiModule = new ApiModule();
        }
        return new AppComponentImpl(this);
    }

    public AppComponentBuilder appModule(AppModule module) {
        if (module == null) {
            throw new NullPointerException("appModule");
        }
        this.appModule = module;
        return this;
    }

    public AppComponentBuilder serviceModule(ServiceModule module) {
        if (module == null) {
            throw new NullPointerException("helpersModule");
        }
        this.helpersModule = module;
        return this;
    }

    public AppComponentBuilder dataModule(DataModule module) {
        if (module == null) {
            throw new NullPointerException("persistenceModule");
        }
        this.persistenceModule = module;
        return this;
    }

    public AppComponentBuilder apiModule(ApiModule module) {
        if (module == null) {
            throw new NullPointerException("apiModule");
        }
        this.apiModule = module;
        return this;
    }
}
