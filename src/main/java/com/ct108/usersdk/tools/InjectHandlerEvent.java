package com.ct108.usersdk.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记由ReflectionHelper按名字反射调用的处理方法。
 * 对话框中name为控件id的名字（可用逗号分隔多个）；UserCenter中name为对话框模式（DIALOG_MODE）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectHandlerEvent {
	String name();
}
