package com.obvatra.nim.app;

/**
 * Holds the controller and flow of the chat module; the app sets its own, the plain defaults serve
 * until then.
 */
public class NimCreator {

    private static NimController sController;

    private static NimFlow sFlow;

    public static void setFlow(NimFlow flow) {
        sFlow = flow;
    }

    public static void setController(NimController controller) {
        sController = controller;
    }

    public static NimController getNimController() {
        if (sController == null) {
            sController = new NimController();
        }
        return sController;
    }

    public static NimFlow getNimFlow() {
        if (sFlow == null) {
            sFlow = new NimFlow();
        }
        return sFlow;
    }
}
