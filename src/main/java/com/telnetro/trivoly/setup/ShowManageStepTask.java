/*
 * Runnable posted with a delay by ConnectFragment, which then shows its manage step.
 */
package com.telnetro.trivoly.setup;

class ShowManageStepTask implements Runnable {
    final ConnectFragment fragment;

    ShowManageStepTask(ConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showManageStep();
    }
}
