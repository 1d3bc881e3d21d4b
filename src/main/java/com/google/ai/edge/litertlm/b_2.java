/*
 * A Kotlin Function1 that routes its single argument to one of three static helpers, chosen by an
 * int fixed at construction.
 */
package com.google.ai.edge.litertlm;

import kotlin.jvm.functions.Function1;

import reflection.FunctionHandle;
import tooling.ToolElement;

/**
 * Dispatches to one of the tool helpers, chosen by {@code h}.
 */
public final class b_2 implements Function1 {
    /**
     * 0 casts the argument to FunctionHandle for ReflectionTool.a, and 1 casts it to ToolElement
     * for ToolKt.a; every other value goes to ToolKt.b.
     */
    public final int h;

    public b_2(int kind) {
        this.h = kind;
    }

    @Override
    public final Object invoke(Object env) {
        switch (h) {
            case 0:
                return ReflectionTool.a((FunctionHandle) env);
            case 1:
                return ToolKt.a((ToolElement) env);
            default:
                return ToolKt.b((ToolElement) env);
        }
    }
}
