/*
 * Empty class: it declares no fields, methods or supertypes, so it has no behaviour.
 */
package com.velvenia.yueyouba.home.effect;

public class RotateDownPageTransformer
{
}
