package com.torvolor.easyclean;

import android.app.Application;

/**
 * The application. Services read the package manager through getInstance().
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
