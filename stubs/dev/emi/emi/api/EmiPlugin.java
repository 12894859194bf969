// Stand-in for EMI's plugin interface.
package dev.emi.emi.api;

public interface EmiPlugin {

    void register(EmiRegistry registry);
}
