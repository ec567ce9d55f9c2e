/*
 * Offers static entry points for flow operations. Each method forwards its arguments unchanged to
 * FlowBase or, when building, to FlowBuilders, and returns that call's result.
 */
package flow.builder;

import functions.BinaryFunction;
import functions.UnaryFunction;

import java.util.List;

import kotlin.BuilderInference;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

public final class FlowKt extends FlowBase {

    /**
     * The Kotlin annotations only carry metadata. This method builds nothing itself.
     */
    @SinceKotlin(version = "1.3")
    @NotNull
    public static Flow builder(@BuilderInference @NotNull BinaryFunction block) {
        return FlowBuilders.builder(block);
    }

    @NotNull
    public static Flow plus(@NotNull Flow $receiver, @NotNull UnaryFunction function) {
        // plus, filter and map each pass the receiver flow and a one-argument function straight
        // through.
        return FlowBase.plus($receiver, function);
    }

    @NotNull
    public static Flow filter(@NotNull Flow $receiver, @NotNull UnaryFunction function) {
        return FlowBase.filter($receiver, function);
    }

    @NotNull
    public static Flow map(@NotNull Flow $receiver, @NotNull UnaryFunction function) {
        return FlowBase.map($receiver, function);
    }

    @NotNull
    public static List toList(@NotNull Flow $receiver) {
        return FlowBase.toList($receiver);
    }
}
