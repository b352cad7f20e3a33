/*
 * Retrofit converter factory that uses Gson for every body type except String and the raw OkHttp
 * body types. For those it returns null, which makes Retrofit ask the next factory registered
 * after this one, so plain strings and raw bodies are left to another converter.
 */
package com.lorrabex.scan.retrofit;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson 转换；返回 String 和 ResponseBody 的接口交给后面的转换器
 */
public class MyGsonConverterFactory extends Converter.Factory {
    private final GsonConverterFactory gsonConverterFactory;

    private MyGsonConverterFactory(Gson gson) {
        this.gsonConverterFactory = GsonConverterFactory.create(gson);
    }

    public static MyGsonConverterFactory create(Gson gson) {
        return new MyGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The comparison is by identity on the Class object, so only exactly String or
        // ResponseBody is passed on; a parameterized type never matches.
        if (type == String.class || type == ResponseBody.class) {
            return null;
        }
        return gsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class || type == RequestBody.class) {
            return null;
        }
        return gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
