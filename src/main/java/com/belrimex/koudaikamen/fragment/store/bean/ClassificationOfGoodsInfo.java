/*
 * Carries an id and name plus one filter list per attribute, all kept in plain public fields with
 * matching getters and setters and no logic of its own. Because it implements Serializable,
 * writing an instance with Java serialization also writes every list and its elements.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or renaming
 * a field changes it and stops older serialized copies from being read back.
 */
public class ClassificationOfGoodsInfo implements Serializable {
	public String id="";
	public String name="";
	/**
	 * Every list field starts as null, not empty, so callers must check before iterating;
	 * serialization succeeds only if Classification_Brand is itself serializable.
	 */
	public ArrayList<Classification_Brand> breed;
	/**
	 * Unlike the other lists, price holds raw strings rather than Classification_Brand entries.
	 */
	public ArrayList<String> price;
	public ArrayList<Classification_Brand> brand;
	public ArrayList<Classification_Brand> smell;
	public ArrayList<Classification_Brand> boot;
	public ArrayList<Classification_Brand> color;
	public ArrayList<Classification_Brand> dry;
	public ArrayList<Classification_Brand> country;
	public ArrayList<Classification_Brand> style;
	public ArrayList<Classification_Brand> volum;
	
	
	public ArrayList<Classification_Brand> getBreed() {
		return breed;
	}
	public void setBreed(ArrayList<Classification_Brand> breed) {
		this.breed = breed;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<String> getPrice() {
		return price;
	}
	public void setPrice(ArrayList<String> price) {
		this.price = price;
	}
	public ArrayList<Classification_Brand> getBrand() {
		return brand;
	}
	public void setBrand(ArrayList<Classification_Brand> brand) {
		this.brand = brand;
	}
	public ArrayList<Classification_Brand> getSmell() {
		return smell;
	}
	public void setSmell(ArrayList<Classification_Brand> smell) {
		this.smell = smell;
	}
	public ArrayList<Classification_Brand> getBoot() {
		return boot;
	}
	public void setBoot(ArrayList<Classification_Brand> boot) {
		this.boot = boot;
	}
	public ArrayList<Classification_Brand> getColor() {
		return color;
	}
	public void setColor(ArrayList<Classification_Brand> color) {
		this.color = color;
	}
	public ArrayList<Classification_Brand> getDry() {
		return dry;
	}
	public void setDry(ArrayList<Classification_Brand> dry) {
		this.dry = dry;
	}
	public ArrayList<Classification_Brand> getCountry() {
		return country;
	}
	public void setCountry(ArrayList<Classification_Brand> country) {
		this.country = country;
	}
	public ArrayList<Classification_Brand> getStyle() {
		return style;
	}
	public void setStyle(ArrayList<Classification_Brand> style) {
		this.style = style;
	}
	public ArrayList<Classification_Brand> getVolum() {
		return volum;
	}
	public void setVolum(ArrayList<Classification_Brand> volum) {
		this.volum = volum;
	}
	
	
	
}
