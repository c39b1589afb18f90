/*
 * Each constant overrides newFragmentInstance to build a fresh fragment for its page on every
 * call, so callers never share an instance.
 */
package tomato.temperature;

/**
 * The pages of MainActivity, in pager order: 0 body, 1 surface.
 */
public enum MainFragmentTab {
    BODY {
        @Override
        public TemperatureBaseFragment newFragmentInstance() {
            return new TemperatureMainBodyFragment();
        }
    },
    SURFACE {
        @Override
        public TemperatureBaseFragment newFragmentInstance() {
            return new TemperatureMainSurfaceFragment();
        }
    };

    public abstract TemperatureBaseFragment newFragmentInstance();
}
