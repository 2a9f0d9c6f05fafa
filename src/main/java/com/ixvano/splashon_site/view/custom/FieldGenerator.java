/*
 * Turns a list of Field definitions into field views inside a LinearLayout. Two default fields,
 * VIP and Notes, are appended first. Each field's type string picks a view class, and fields of
 * unknown type are skipped. Views receive sequential ids starting at 500. The returned map links
 * each field to its view id in layout order, so callers can find a field's view again.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvano.splashon_site.data.model.Field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FieldGenerator {

	private Context mCtx;
	private ArrayList<Field> mFields;
	private FieldBase.FieldCallbacks mFieldCallbacks;

	public FieldGenerator(ArrayList<Field> fields, Context ctx, FieldBase.FieldCallbacks fieldCallbacks) {
		mFields = fields;
		mCtx = ctx;
		mFieldCallbacks = fieldCallbacks;
	}

	/**
	 * The defaults are added to the list given to the constructor, so the caller sees them too and
	 * each call appends another pair.
	 */
	public Map<Field, Integer> populateInto(LinearLayout container) {
		// A LinkedHashMap keeps the entries in the same order as the views in the container.
		Map<Field, Integer> mapFieldViewIds = new LinkedHashMap<>();
		// An id is used only when a view is produced. For fields of types [text, foo, email], text
		// gets 500 and email 501; foo gets no id.
		int counter = 500;
		mFields.addAll(generateDefaultFields());
		for (Field field : mFields) {
			View generatedView = generateView(field);
			if (generatedView != null) {
				generatedView.setId(counter);
				mapFieldViewIds.put(field, counter);
				container.addView(generatedView);
				counter++;
			}
		}
		return mapFieldViewIds;
	}

	/**
	 * Types are compared case-insensitively, and several types share one view class. A "text"
	 * field named "Age" gets a numeric field. An unknown or null type returns null.
	 */
	private View generateView(Field field) {
		if ("text".equalsIgnoreCase(field.type)) {
			if ("Age".equalsIgnoreCase(field.name)) {
				return new FieldNumber(mCtx, field, mFieldCallbacks);
			}
			return new FieldEditText(mCtx, field, mFieldCallbacks);
		} else if ("email".equalsIgnoreCase(field.type)) {
			return new FieldEmail(mCtx, field, mFieldCallbacks);
		} else if ("address".equalsIgnoreCase(field.type)) {
			return new FieldAddress(mCtx, field, mFieldCallbacks);
		} else if ("twitter".equalsIgnoreCase(field.type)) {
			return new FieldHandle(mCtx, field, mFieldCallbacks);
		} else if ("radio".equalsIgnoreCase(field.type)) {
			return new FieldChoiceList(mCtx, field, mFieldCallbacks);
		} else if ("date".equalsIgnoreCase(field.type)) {
			return new FieldDate(mCtx, field, mFieldCallbacks);
		} else if ("short_date".equalsIgnoreCase(field.type)) {
			return new FieldDate(mCtx, field, mFieldCallbacks);
		} else if ("time".equalsIgnoreCase(field.type)) {
			return new FieldTime(mCtx, field, mFieldCallbacks);
		} else if ("phone".equalsIgnoreCase(field.type)) {
			return new FieldPhone(mCtx, field, mFieldCallbacks);
		} else if ("website".equalsIgnoreCase(field.type)) {
			return new FieldWebsite(mCtx, field, mFieldCallbacks);
		} else if ("select".equalsIgnoreCase(field.type)) {
			return new FieldChoiceList(mCtx, field, mFieldCallbacks);
		} else if ("check_multi".equalsIgnoreCase(field.type)) {
			return new FieldChoiceList(mCtx, field, mFieldCallbacks);
		} else if ("checkbox".equalsIgnoreCase(field.type)) {
			return new FieldCheck(mCtx, field, mFieldCallbacks);
		} else if ("textarea".equalsIgnoreCase(field.type)) {
			return new FieldTextMultiline(mCtx, field, mFieldCallbacks);
		} else if ("file".equalsIgnoreCase(field.type)) {
			return new FieldFile(mCtx, field, mFieldCallbacks);
		} else if ("vip".equalsIgnoreCase(field.type)) {
			return new FieldCheck(mCtx, field, mFieldCallbacks);
		} else if ("notes".equalsIgnoreCase(field.type)) {
			return new FieldTextMultiline(mCtx, field, mFieldCallbacks);
		}

		return null;
	}

	/**
	 * Builds fresh VIP (shown as a checkbox) and Notes (shown as multiline text) fields, with
	 * isRequired left at its default.
	 */
	public static ArrayList<Field> generateDefaultFields() {
		ArrayList<Field> fields = new ArrayList<>();
		Field f = new Field();
		f.tag = "vip";
		f.name = "VIP";
		f.type = "vip";

		Field fs = new Field();
		fs.tag = "notes";
		fs.name = "Notes";
		fs.type = "notes";

		fields.add(f);
		fields.add(fs);
		return fields;
	}

}
