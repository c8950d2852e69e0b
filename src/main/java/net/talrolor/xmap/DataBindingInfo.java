package net.talrolor.xmap;

/**
 * LayoutBinders gathered as part of resource merging. This class is part of the Data Binding library
 * and should not be edited, as changes will be made to this class during build.
 */
public class DataBindingInfo {

}
