/*
 * Builds the side drawer: init sets a header image and two header text lines, then adds four
 * titled sections, two with an icon and a parsed hex colour, and one bottom section that opens
 * ActivitySettings through an Intent.
 */
package com.pelmetia.rsl;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

public class NavigationDrawer extends MaterialNavigationDrawer {
	 
    @Override
    public void init(Bundle savedInstanceState) {
 
        setDrawerHeaderImage(R.drawable.button1_bw);
        
    	// set username and email
        setUsername("My App Name");
        setUserEmail("My version build");
 
        // add sections, using Fragments or Activities
        addSection(newSection("Section 1", new ActivityPrenotazione()));
        addSection(newSection("Section 2", new ActivitySettings()));
 
        // Color.parseColor turns the "#RRGGBB" string into an int and throws
        // IllegalArgumentException on a malformed string.
        addSection(newSection("Section 3", R.drawable.ic_launcher, new ActivitySettings()).setSectionColor(Color.parseColor("#9c27b0")));
 
        addSection(newSection("Section", R.drawable.ic_launcher, new ActivitySettings()).setSectionColor(Color.parseColor("#03a9f4")));
 
 
        addBottomSection(newSection("Bottom Section",R.drawable.ic_settings_light,new Intent(this, ActivitySettings.class)));
 
 
    }
 
}
