package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name. It merges the app's mapper, and through its dependencies the base
 * adapters' mapper. The data-binding build step generates this class; this build has no such step.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.talrolor.xmap.DataBinderMapperImpl());
  }
}
