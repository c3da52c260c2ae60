package com.ixnevo.flow.net.auth;

import com.ixnevo.flow.a.a.v;

import java.io.IOException;

public class StringTypeAdapter extends v<String> {

    @Override
    public String b(com.ixnevo.flow.a.a.d.a in) throws IOException {
        // null 读作空字符串
        if (in.f() == com.ixnevo.flow.a.a.d.b.NULL) {
            in.j();
            return "";
        }
        return in.h();
    }

    @Override
    public void a(com.ixnevo.flow.a.a.d.c out, String value) throws IOException {
        // Null is also written as an empty string.
        if (value == null) {
            out.b("");
        } else {
            out.b(value);
        }
    }
}
