package com.cynovia.sitibv.dpp.russianews.utils;

// Placeholder class
public class ModificationKey
{
}
