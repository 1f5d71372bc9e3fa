/*
 * Serializable pair of a node name and a node id, both starting as empty strings.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;

public class NodeGroupModel implements Serializable{
    private static final long serialVersionUID = 1L;
    public String node_name="";
    public String node_id="";
}
