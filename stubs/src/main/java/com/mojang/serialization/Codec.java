// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Reads and writes values of A through any {@link DynamicOps}. */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Integer> INT = Codec.<Number>primitive(DynamicOps::createNumeric, DynamicOps::getNumberValue)
            .xmap(Number::intValue, i -> i);
    Codec<Float> FLOAT = Codec.<Number>primitive(DynamicOps::createNumeric, DynamicOps::getNumberValue)
            .xmap(Number::floatValue, f -> f);
    Codec<Double> DOUBLE = Codec.<Number>primitive(DynamicOps::createNumeric, DynamicOps::getNumberValue)
            .xmap(Number::doubleValue, d -> d);
    Codec<Long> LONG = Codec.<Number>primitive(DynamicOps::createNumeric, DynamicOps::getNumberValue)
            .xmap(Number::longValue, l -> l);

    /** A codec from an encoder and a decoder. */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encoder.encodeStart(ops, input); }
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decoder.parse(ops, input); }
        };
    }

    private static <A> Codec<A> primitive(Primitive.Create<A> create, Primitive.Read<A> read) {
        return of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return DataResult.success(create.create(ops, input)); }
        }, new Decoder<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read.read(ops, input); }
        });
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.comapFlatMap(f -> f >= min && f <= max ? DataResult.success(f)
                : DataResult.error(() -> "Value " + f + " outside of range [" + min + ":" + max + "]"), f -> f);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.comapFlatMap(i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"), i -> i);
    }

    /** Reads the first form if it fits, else the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Either<F, S> input) {
                return input.map(l -> first.encodeStart(ops, l), r -> second.encodeStart(ops, r));
            }
        }, new Decoder<>() {
            @Override public <T> DataResult<Either<F, S>> parse(DynamicOps<T> ops, T input) {
                DataResult<F> l = first.parse(ops, input);
                if (l.isSuccess()) return l.map(Either::left);
                DataResult<S> r = second.parse(ops, input);
                if (r.isSuccess()) return r.map(Either::right);
                return DataResult.error(() -> "Fits neither form: " + l.error().get() + "; " + r.error().get());
            }
        });
    }

    /** A map whose keys are written as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    // This stub turns each encoded key into a string through getStringValue and
                    // fails when it cannot; in DataFixerUpper the encoded key is handed to the map
                    // builder of the DynamicOps as it is.
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
                    if (!k.isSuccess()) return k.flatMap(x -> null);
                    if (!v.isSuccess()) return v;
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Decoder<>() {
            @Override public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = elementCodec.parse(ops, e.getValue());
                        // The stub stops at the first entry that fails to read and returns only
                        // that error; DataFixerUpper keeps reading, returns the entries that did
                        // decode as a partial result and appends the missed input to the error.
                        if (!k.isSuccess()) return k.flatMap(x -> null);
                        if (!v.isSuccess()) return v.flatMap(x -> null);
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>(input.size());
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (!r.isSuccess()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        }, new Decoder<>() {
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>(items.size());
                    for (T item : items) {
                        DataResult<A> r = self.parse(ops, item);
                        // The first element that fails ends the read with that error alone; in
                        // DataFixerUpper the list codec keeps the elements that decoded as a
                        // partial result and reports the missed input in the error.
                        if (!r.isSuccess()) return r.flatMap(x -> null);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return self.encodeStart(ops, from.apply(input)); }
        }, new Decoder<>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        });
    }

    /** This codec as the value of one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, v);
            }
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, input).map(v -> { out.put(name, v); return null; });
            }
        };
    }

    /** A field that may be absent: empty when it is, written only when present. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.success(Optional.empty());
                return self.parse(ops, v).map(Optional::of);
            }
            @Override public <T> DataResult<Void> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(null);
                return self.fieldOf(name).encode(input.get(), ops, out);
            }
        };
    }

    /** A field that may be absent: the default when it is; not written when it equals the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return optional.encode(Objects.equals(input, defaultValue) ? Optional.empty() : Optional.of(input), ops, out);
            }
        };
    }

    /** The primitive reads and writes of DynamicOps, as functions. */
    final class Primitive {
        private Primitive() {
        }
        interface Create<A> { <T> T create(DynamicOps<T> ops, A value); }
        interface Read<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }
    }
}
