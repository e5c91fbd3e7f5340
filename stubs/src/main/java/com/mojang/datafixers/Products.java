// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function15;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Groups of record fields; apply joins them with the record's constructor. */
public class Products {
    protected Products() {
    }

    public static class P1<F extends K1, T1> {
        /**
         * The stub keeps the fields as one list; the DataFixerUpper class holds one typed App per
         * field and is built from them.
         */
        private final List<? extends App<F, ?>> fields;
        public P1(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function<T1, R> function) {
            // The instance argument is ignored here, as in every Pn below, and the fields go
            // straight to RecordCodecBuilder.join; in DataFixerUpper apply combines the fields
            // through that Applicative instance.
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0]));
        }
    }

    public static class P2<F extends K1, T1, T2> {
        private final List<? extends App<F, ?>> fields;
        public P2(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, BiFunction<T1, T2, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1]));
        }
    }

    public static class P3<F extends K1, T1, T2, T3> {
        private final List<? extends App<F, ?>> fields;
        public P3(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function3<T1, T2, T3, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    public static class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final List<? extends App<F, ?>> fields;
        public P5(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    public static class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final List<? extends App<F, ?>> fields;
        public P6(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    public static class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> {
        private final List<? extends App<F, ?>> fields;
        public P7(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    public static class P15<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> {
        private final List<? extends App<F, ?>> fields;
        public P15(List<? extends App<F, ?>> fields) {
            this.fields = fields;
        }
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> function) {
            return (App<F, R>) (App<?, R>) RecordCodecBuilder.join(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13], (T15) a[14]));
        }
    }
}
