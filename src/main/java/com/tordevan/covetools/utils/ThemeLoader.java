/*
 * Parses a JSON file and copies its values either into an instance through Json.readFields or,
 * when given a Class, into that class's public static fields, one per top-level entry.
 */
package com.tordevan.covetools.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads a JSON file into an object's fields with the given Json, or into a class's static fields
 * when the target is a Class.
 */
public class ThemeLoader {
    public final Json json;

    public ThemeLoader(Json json) {
        this.json = json;
    }

    public void load(FileHandle file, Object target) {
        JsonValue root = new JsonReader().parse(file);
        if (!(target instanceof Class)) {
            json.readFields(target, root);
            return;
        }
        for (JsonValue entry = root.child; entry != null; entry = entry.next) {
            try {
                Field field = ((Class<?>) target).getField(entry.name);
                // Final and instance fields are skipped silently, but a name with no public field
                // throws, naming the entry, and leaves earlier entries already set.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
                    field.set(null, json.readValue(field.getType(), entry));
            } catch (ReflectiveOperationException e) {
                throw new SerializationException("No static field " + entry.name, e);
            }
        }
    }
}
