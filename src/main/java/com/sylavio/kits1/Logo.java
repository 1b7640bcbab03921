/*
 * Holds one quiz entry: a display name, a drawable resource id and a list index. getLogo loads the
 * drawable through the given context's resources.
 */
package com.sylavio.kits1;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Logo {

	public String name;
	public int id;
	public int id_logo;
	
	public Logo(String name,int id_logo,int id){
		this.name=name;
		this.id_logo=id_logo;
		this.id=id;
	}
	public Drawable getLogo(Context context){
	return context.getResources().getDrawable(id_logo);
	}
	
	public String getName(Context context){
		return context.getResources().getString(id_logo);
	}	
}
