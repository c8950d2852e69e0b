package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads by this name; it joins the mapper of this module.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new net.talrolor.xmap.DataBinderMapperImpl());
    }
}
