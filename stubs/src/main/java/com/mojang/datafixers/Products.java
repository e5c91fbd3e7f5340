// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.*;
import com.mojang.datafixers.util.*;
import java.util.function.*;


public class Products {
    protected Products() {
    }
    public static class P1<F extends com.mojang.datafixers.kinds.K1, T1> {
        public <R> App<F, R> apply(Object instance, Function<T1, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P1() {
        }
    }
    public static class P15<F extends com.mojang.datafixers.kinds.K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> {
        public <R> App<F, R> apply(Object instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P15() {
        }
    }
    public static class P2<F extends com.mojang.datafixers.kinds.K1, T1, T2> {
        public <R> App<F, R> apply(Object instance, BiFunction<T1, T2, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P2() {
        }
    }
    public static class P3<F extends com.mojang.datafixers.kinds.K1, T1, T2, T3> {
        public <R> App<F, R> apply(Object instance, Function3<T1, T2, T3, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P3() {
        }
    }
    public static class P5<F extends com.mojang.datafixers.kinds.K1, T1, T2, T3, T4, T5> {
        public <R> App<F, R> apply(Object instance, Function5<T1, T2, T3, T4, T5, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P5() {
        }
    }
    public static class P6<F extends com.mojang.datafixers.kinds.K1, T1, T2, T3, T4, T5, T6> {
        public <R> App<F, R> apply(Object instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P6() {
        }
    }
    public static class P7<F extends com.mojang.datafixers.kinds.K1, T1, T2, T3, T4, T5, T6, T7> {
        public <R> App<F, R> apply(Object instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected P7() {
        }
    }
}
