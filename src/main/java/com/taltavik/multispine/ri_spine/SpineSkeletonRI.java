package com.taltavik.multispine.ri_spine;

public class SpineSkeletonRI {
}
