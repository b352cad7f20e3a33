/*
 * Declares a module-less Dagger component that injects three background services, one from another
 * package, using only what AppComponent exposes.
 */
package com.lorrabex.scan.di.component;

import com.jalnevo.service.GetThetaService;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.scope.ActivityScope;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.RealtimeBillingService;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class)
public interface ServiceComponent {
    /**
     * The overload is picked by the argument's compile-time type, so each service passes itself as
     * its own class.
     */
    void inject(RealtimeBillingService service);

    void inject(FactoryAutoUploadService service);

    void inject(GetThetaService service);
}
