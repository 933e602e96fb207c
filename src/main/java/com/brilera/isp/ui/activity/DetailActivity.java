/*
 * Reuses ContainerActivity unchanged under a separate activity class name.
 */
package com.brilera.isp.ui.activity;

public class DetailActivity extends ContainerActivity {

}
