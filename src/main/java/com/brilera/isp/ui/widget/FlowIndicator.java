/*
 * Contract for an indicator bound to a ViewFlow: it is given its flow, receives scroll updates and
 * gets the inherited view-switch callbacks.
 */
package com.brilera.isp.ui.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void setViewFlow(ViewFlow view);
    public void onScrolled(int h, int v, int ho, int lo);
}
