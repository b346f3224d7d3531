// Stand-in for the SDK host's JSON binding: marks a field that results read from and write to JSON
// under the given key.
package com.tencent.imsdk.tool.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProp {
    String name();
}
