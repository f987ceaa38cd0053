package com.km.camera3d;

import androidx.multidex.MultiDexApplication;

public class ApplicationController extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Runs once per process, before any activity is created.
        super.onCreate();

        c.f.a.c.e_2.e(getApplicationContext(), "UniversalImageLoader/Cache");
        c.f.a.b.c_2.a_2 defaultOptions = new c.f.a.b.c_2.a_2();
        defaultOptions.C(R.drawable.ic_loader_01);
        defaultOptions.u();
        defaultOptions.w();
        defaultOptions.z(c.f.a.b.j.d_2.EXACTLY);
        c.f.a.b.c_2 options = defaultOptions.t();
        c.f.a.b.d_2 instance = c.f.a.b.d_2.i();
        c.f.a.b.e_2.a_2 builder = new c.f.a.b.e_2.a_2(getApplicationContext());
        builder.C(5);
        // Thread.NORM_PRIORITY - 1 evaluates to 4.
        builder.D(Thread.NORM_PRIORITY - 1);
        builder.v();
        builder.B(new c.f.a.a.b.d.d_2());
        // 10 * 1024 * 1024 is 10,485,760, i.e. 10 MiB.
        builder.B(new c.f.a.a.b.d.b_2(10 * 1024 * 1024));
        builder.x(new c.f.a.a.a.c.b_2());
        builder.u(options);
        instance.j(builder.t());

    }
}
