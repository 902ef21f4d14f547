// Stand-in for the engine's ModuleResult: the value that a sync method returns to the script.
package com.uzmap.pkg.uzcore.uzmodule;

public class ModuleResult {

    private final Object value;

    public ModuleResult(String value) {
        this.value = value;
    }

    public ModuleResult(int value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
