/*
 * Deserializes a registration-status JSON object into DpopRegistrationStatusBean after first
 * checking and pruning its fields. The top-level fields registered, enabled and device_key_status
 * must pass their checks, or parsing fails. device_key_id and the members of the nested
 * device_public_key, registration_notice and dialog objects are treated as optional, so an invalid
 * value there is removed and parsing goes on. Nested members are checked only when extractObject
 * finds a real object. Every failure becomes a DpopRegistrationException with PROTOCOL, which is
 * thrown unchecked through sneakyThrow.
 */
package com.bytedance.topgo.base.dpop;

import com.bytedance.topgo.bean.DpopRegistrationStatusBean;

import java.lang.reflect.Type;
import java.util.Arrays;

import unnamed.DpopIntegerReference;
import unnamed.DpopIntervalCheck;
import unnamed.DpopKeyStoreBridge;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import kotlin.text.StringsKt;
import com.google.gson.Gson;

public final class DpopRegistrationJsonAdapter implements JsonDeserializer {
    public final Gson gson = new Gson();

    /**
     * Returns true only for a JsonPrimitive that wraps a Number and whose text form also gives a
     * non-null result from StringsKt.toIntOrNull with radix 10. Any other element, including a string or a
     * boolean, gives false.
     */
    public static final boolean isNumericPrimitive(DpopRegistrationJsonAdapter dpopRegistrationJsonAdapter, JsonElement jsonElement) {
        if ((jsonElement instanceof JsonPrimitive) && jsonElement.getAsJsonPrimitive().isNumber()) {
            String text = jsonElement.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
            if (StringsKt.toIntOrNull(text, 10) != null) {
                return true;
            }
        }
        return false;
    }

    // Required fields: a present, non-null value that fails the check aborts parsing.
    public static void validateFields(JsonObject jsonObject, String[] fieldNames, Function1 check) {
        for (String fieldName : fieldNames) {
            JsonElement element = jsonObject.get(fieldName);
            if (element != null) {
                if (element instanceof JsonNull) {
                    element = null;
                }
                if (element != null && !((Boolean) check.invoke(element)).booleanValue()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
        }
    }

    /**
     * Removes each named field whose present, non-null value fails the fixed
     * DpopKeyStoreBridge(17) check. The names are copied before they are passed on.
     */
    public static void removeFields(JsonObject jsonObject, String... fieldNames) {
        removeInvalidFields(jsonObject, Arrays.copyOf(fieldNames, fieldNames.length), new DpopKeyStoreBridge(17));
    }

    // Optional fields: a present, non-null value that fails the check is dropped.
    public static void removeInvalidFields(JsonObject jsonObject, String[] fieldNames, Function1 check) {
        for (String fieldName : fieldNames) {
            JsonElement element = jsonObject.get(fieldName);
            if (element != null) {
                if (element instanceof JsonNull) {
                    element = null;
                }
                if (element != null && !((Boolean) check.invoke(element)).booleanValue()) {
                    jsonObject.remove(fieldName);
                }
            }
        }
    }

    // Returns the nested object, or drops the field when it is not an object.
    public static JsonObject extractObject(JsonObject jsonObject, String fieldName) {
        JsonElement element = jsonObject.get(fieldName);
        if (element != null) {
            if (element instanceof JsonNull) {
                element = null;
            }
            if (element != null) {
                if (element instanceof JsonObject) {
                    return element.getAsJsonObject();
                }
                jsonObject.remove(fieldName);
            }
        }
        return null;
    }

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        try {
            Intrinsics.checkNotNullParameter(type, "type");
            try {
                JsonObject json = jsonElement.getAsJsonObject().deepCopy();
                // Required checks run first, so a bad registered, enabled or device_key_status
                // value fails parsing before anything is pruned.
                validateFields(json, new String[]{"registered", "enabled"}, new DpopKeyStoreBridge(14));
                validateFields(json, new String[]{"device_key_status"}, new DpopIntegerReference(this));
                removeFields(json, "device_key_id");
                JsonObject publicKey = extractObject(json, "device_public_key");
                // Only the listed members of the key object are checked; any other member stays as
                // it is.
                if (publicKey != null) {
                    removeFields(publicKey, "kid", "kty", "alg", "use", "crv", "x", "y");
                }
                JsonObject registrationNotice = extractObject(json, "registration_notice");
                if (registrationNotice != null) {
                    removeInvalidFields(registrationNotice, new String[]{"enabled", "allow_skip"}, new DpopKeyStoreBridge(15));
                    // interval_seconds has its own check, bound to this adapter, separate from the
                    // boolean-style group above.
                    removeInvalidFields(registrationNotice, new String[]{"interval_seconds"}, new DpopIntervalCheck(this));
                    removeFields(registrationNotice, "mfa_type");
                    removeInvalidFields(registrationNotice, new String[]{"backup_mfa_type"}, new DpopKeyStoreBridge(16));
                    // dialog is looked up only inside registration_notice, so a top-level dialog
                    // field is never checked.
                    JsonObject dialog = extractObject(registrationNotice, "dialog");
                    if (dialog != null) {
                        removeFields(dialog, "title", "content", "primary_button", "secondary_button");
                    }
                }
                // Whatever remains after pruning is handed to the gson field and cast to
                // DpopRegistrationStatusBean. A result of the wrong type throws
                // ClassCastException, which is caught below.
                Object result = this.gson.fromJson(json, DpopRegistrationStatusBean.class);
                Intrinsics.checkNotNull(result);
                return (DpopRegistrationStatusBean) result;
            } catch (Exception e) {
                throw new DpopRegistrationException(DpopRegistrationError.PROTOCOL);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Lets the checked exception leave a method that does not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the same throwable object leaves unchanged. The
        // RuntimeException return type exists only so that callers can write throw.
        throw (T) thrown;
    }
}
