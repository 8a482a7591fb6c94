// Stand-in for Intowow's ad request settings: holds the placement a load asks for.
package com.intowow.sdk;

public class RequestInfo {
    private String placement;

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
