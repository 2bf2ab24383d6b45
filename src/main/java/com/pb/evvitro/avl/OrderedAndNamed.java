/*
 * Contract for objects exposing a name and an ordering key of any type.
 */
package com.pb.evvitro.avl;

public interface OrderedAndNamed {

	public Object getOrder();
	public String getName();
}
