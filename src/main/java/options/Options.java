package options;

/** The options of a RemoteDataTrackManager; it has none to set yet. */
public final class Options {}
