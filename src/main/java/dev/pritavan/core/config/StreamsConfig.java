/*
 * An immutable record of forty generation settings, built by defaults(...) and then adjusted by
 * chaining the with... methods, each of which returns a new record and leaves the receiver
 * untouched. Every copy method calls the canonical constructor with all forty components in
 * declaration order, putting its own parameters in the slots it replaces. Because nothing is
 * mutated, one config can be handed to several readers and each can derive its own variant.
 */
package dev.pritavan.core.config;

/**
 * This component order is the contract for every constructor call below, since defaults and each
 * with... method pass all forty values by position. Many neighbours share a type (baseWidth,
 * maxWidth and widthScale are all double), so reordering or inserting a component here would still
 * compile but would silently shift values into the wrong settings.
 */
public record StreamsConfig(
    int seaLevel,
    double plateScale,
    double plateJitter,
    int gridSpacing,
    int terrainSampleSpacing,
    int valleySnapRadius,
    double minRiverAccumulation,
    double baseWidth,
    double maxWidth,
    double widthScale,
    double streamDepth,
    int stepDeltaY,
    double bankWidth,
    double bankSlope,
    double bankNoise,
    double bankSteepFactor,
    double ditchInset,
    double aRiver,
    double borderMargin,
    int smoothingPasses,
    double meanderStrength,
    int seaLevelExtension,
    double reconnectRadius,
    double wetnessDryCutoff,
    double wetnessWetReference,
    boolean connectNearbyWater,
    double connectRadius,
    boolean sinkRooted,
    boolean growFromWater,
    double growDensity,
    boolean confineToBanks,
    boolean containmentBerm,
    double wetnessMultiplier,
    double wetnessDryFloor,
    int minSeaChainNodes,
    int minLengthScope,
    double lakeMinArea,
    double lakeMaxArea,
    String outletBiomes,
    HydraulicGeometry hydraulics) {

  /**
   * Delegates to the five-argument form, so the built-in values for the other thirty-five
   * components live in one place.
   */
  public static StreamsConfig defaults() {
    // Arguments follow the five-argument signature, not the record's order: 12 is gridSpacing, 1.0
    // is widthScale, 1024 is plateScale, and both terrainSampleSpacing and valleySnapRadius are 0.
    // After this call plateScale() is 1024.0, because the int parameter widens to double.
    return defaults(12, 1.0, 1024, 0, 0);
  }

  /**
   * Defaults with the given grid spacing, width scale, plate scale, terrain sample spacing and valley snap radius;
   * every other setting takes its built-in value.
   */
  public static StreamsConfig defaults(int gridSpacing, double widthScale, int plateScale, int terrainSampleSpacing,
      int valleySnapRadius) {
    // Rows map by position: the first row covers components one to six, with seaLevel 63 and
    // plateJitter 0.45 around the passed values. The second row runs from minRiverAccumulation 3.0
    // to smoothingPasses 3, with widthScale in tenth place. The third runs from meanderStrength
    // 1.2 to wetnessMultiplier 1.0, and the last from wetnessDryFloor 0.02 to hydraulics OFF.
    return new StreamsConfig(
        63, plateScale, 0.45D, gridSpacing, terrainSampleSpacing, valleySnapRadius,
        3.0D, 0.40D, 16.0D, widthScale, 0.24D, 1, 2.0D, 0.20D, 0.21D, 3.5D, 3.0D, 1.0D, 0.0D, 3,
        1.2D, 128, 96.0D, 0.20D, 0.70D, false, 24.0D, false, true, 0.75D, false, true, 1.0D,
        0.02D, 3, 2, 1024.0D, 0.0D, "", HydraulicGeometry.OFF);
  }

  // Functional-update helpers: return a copy with the given fields replaced, keeping all else.
  public StreamsConfig withOutletBiomes(String s) {
    // Stores s in outletBiomes exactly as given and copies every other component from this record.
    // Unlike withHydraulics there is no null substitution, so a null argument yields a record
    // whose outletBiomes() is null.
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, s, hydraulics);
  }

  /**
   * The parameters shadow the components of the same names, so the argument list can match the
   * other helpers word for word while positions 37 and 38 pick up the new values. Both bounds are
   * stored as given, with no ordering between them enforced.
   */
  public StreamsConfig withLakeArea(double lakeMinArea, double lakeMaxArea) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces only the first component. For example, defaults().withSeaLevel(70) equals defaults()
   * in every component except seaLevel, which is 70; record equality compares component by
   * component.
   */
  public StreamsConfig withSeaLevel(int seaLevel) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Only component 36 changes, by the same shadowing trick as the other helpers.
   */
  public StreamsConfig withMinLengthScope(int minLengthScope) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Only component 35 changes. Any int is accepted, including zero or negative counts.
   */
  public StreamsConfig withMinSeaChainNodes(int minSeaChainNodes) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Only component 7 changes. Accepting a double keeps this in step with the 3.0 default.
   */
  public StreamsConfig withMinRiverAccumulation(double minRiverAccumulation) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 33 alone; wetnessDryFloor (34) and the two wetness thresholds (24, 25) keep
   * their current values.
   */
  public StreamsConfig withWetnessMultiplier(double wetnessMultiplier) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 34 alone, leaving wetnessMultiplier as it is. To set both, chain this call
   * with withWetnessMultiplier; the order of the two calls doesn't matter because they touch
   * different slots.
   */
  public StreamsConfig withWetnessDryFloor(double wetnessDryFloor) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Sets the flag and its radius together (components 26 and 27) so the two are always adjusted as
   * a pair. The radius is stored even when the flag is false, and stays in later copies.
   */
  public StreamsConfig withConnect(boolean connectNearbyWater, double connectRadius) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 28 only; the default from defaults() is false.
   */
  public StreamsConfig withSinkRooted(boolean sinkRooted) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 29 only. growDensity (30) is kept as it is, so turning this on reuses
   * whatever density is already held, 0.75 by default.
   */
  public StreamsConfig withGrowFromWater(boolean growFromWater) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 30 alone, with no range check on the value.
   */
  public StreamsConfig withGrowDensity(double growDensity) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 31 only, independently of containmentBerm, which sits right after it and
   * shares the boolean type.
   */
  public StreamsConfig withConfineToBanks(boolean confineToBanks) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 32 only. Since 31 and 32 are adjacent booleans, any edit to these argument
   * lists must keep their order, or the two settings would swap without a compile error.
   */
  public StreamsConfig withContainmentBerm(boolean containmentBerm) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Four settings change at once, and the parameter order (meander, base width, max width, depth)
   * differs from component order, where meanderStrength comes twenty-first and the others eighth,
   * ninth and eleventh. Shadowing routes each value to its own slot regardless; widthScale is left
   * as it is.
   */
  public StreamsConfig withAppearance(double meanderStrength, double baseWidth, double maxWidth, double streamDepth) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  /**
   * Replaces component 15 alone; bankWidth, bankSlope and bankSteepFactor beside it are kept.
   */
  public StreamsConfig withBankNoise(double bankNoise) {
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, hydraulics);
  }

  public StreamsConfig withHydraulics(HydraulicGeometry geo) {
    // A null argument is replaced by HydraulicGeometry.OFF, so the hydraulics() of a record made
    // here is never null. OFF is also the value defaults() uses.
    return new StreamsConfig(seaLevel, plateScale, plateJitter, gridSpacing, terrainSampleSpacing, valleySnapRadius, minRiverAccumulation, baseWidth, maxWidth, widthScale, streamDepth, stepDeltaY, bankWidth, bankSlope, bankNoise, bankSteepFactor, ditchInset, aRiver, borderMargin, smoothingPasses, meanderStrength, seaLevelExtension, reconnectRadius, wetnessDryCutoff, wetnessWetReference, connectNearbyWater, connectRadius, sinkRooted, growFromWater, growDensity, confineToBanks, containmentBerm, wetnessMultiplier, wetnessDryFloor, minSeaChainNodes, minLengthScope, lakeMinArea, lakeMaxArea, outletBiomes, geo == null ? HydraulicGeometry.OFF : geo);
  }
}
