package com.melnenix.viewer.init;

import ilog.views.util.IlvProductUtil;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Factory bean that registers the JViews Charts deployment license when it is created.
 */
public class ILOGInitializer extends AbstractFactoryBean {

    @Override
    protected Object createInstance() throws Exception {
        // Runs when Spring creates the bean, so the license is registered during context startup.
        IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
        return null;
    }

    @Override
    public Class getObjectType() {
        // createInstance returns null, so this bean has no object for injection.
        return Object.class;
    }

}
