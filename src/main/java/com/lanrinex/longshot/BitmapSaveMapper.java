package com.lanrinex.longshot;

import android.graphics.Bitmap;

class BitmapSaveMapper implements c.b.d.e_2<Bitmap, c.b.m<String>> {
    final CaptureService service;

    BitmapSaveMapper(CaptureService service) {
        this.service = service;
    }

    @Override
    public c.b.m<String> apply(Bitmap bitmap) {
        // Turns each grabbed bitmap into a single result holding its saved file path.
        return c.b.i.a(new BitmapSaveEmitter(this, bitmap));
    }
}
