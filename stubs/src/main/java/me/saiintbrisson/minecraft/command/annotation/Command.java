// Stand-in for the saiintbrisson command framework (me.saiintbrisson.minecraft.command.annotation.Command), written for BackpackPlus's host; not the framework's code.
package me.saiintbrisson.minecraft.command.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.saiintbrisson.minecraft.command.target.CommandTarget;

/** Marks a command method; a dotted name ("backpack.give") is a sub-command of the part before the dot. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    String name();

    String[] aliases() default {};

    String permission() default "";

    CommandTarget target() default CommandTarget.ALL;

    String usage() default "";

    String description() default "";
}
