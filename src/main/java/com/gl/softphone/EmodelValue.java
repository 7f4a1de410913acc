/*
 * Bundles the five EmodelInfo statistics that SoftManager passes together to its native E-model
 * queries.
 */
package com.gl.softphone;

public class EmodelValue
{
	EmodelInfo emodel_mos;
	EmodelInfo emodel_tr;
	EmodelInfo emodel_ppl;
	EmodelInfo emodel_burstr;
	EmodelInfo emodel_ie;
};
