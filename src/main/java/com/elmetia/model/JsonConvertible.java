/*
 * Contract for objects that turn themselves into a JSON string.
 */
package com.elmetia.model;

public interface JsonConvertible
{
    String toJson();
}
