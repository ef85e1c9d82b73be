package com.pelnolix.knowledge;

public class MyApplication extends android.support.v7.app.m{

    /**
     * Runs before the constructor body, so instance is still unset here.
     */
    private final c.a.a.a.e delegate = new c.a.a.a.e(this,new DelegateCallback(this));

    // Set to the application object as soon as it is constructed
    private static MyApplication instance = null;

    public MyApplication() {
        super();
        instance = this;
    }
}
