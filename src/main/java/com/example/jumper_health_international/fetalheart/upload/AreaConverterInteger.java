/*
 * Room type converters that store a List of Integer as a Gson JSON string and parse it back.
 * revert returns null after printing the stack trace when parsing throws.
 */
package com.example.jumper_health_international.fetalheart.upload;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AreaConverterInteger {
    @TypeConverter
    public static List<Integer> revert(String json) {
        try {
            Gson gson = new Gson();
            // With this TypeToken, "[142,143]" parses to a List holding Integer 142 and 143 rather
            // than Gson's default Double values.
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @TypeConverter
    public static String converter(List<Integer> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
