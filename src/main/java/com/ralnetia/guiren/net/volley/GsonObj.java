/*
 * Contract pairing a reflective Type for Gson parsing with an interface string.
 */
package com.ralnetia.guiren.net.volley;

import java.lang.reflect.Type;

public interface GsonObj {

    public Type getTypeToken();

    public String getInterface();

}
