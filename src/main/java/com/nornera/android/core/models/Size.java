/*
 * Mutable float width and height pair whose fields carry JsonField keys for JsonableModel's JSON
 * constructor, with value-based equals, hashCode and toString.
 */
package com.nornera.android.core.models;

import android.graphics.Rect;

import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

public class Size extends JsonableModel
{

  @JsonField( key = "width" )
  public float width;

  @JsonField( key = "height" )
  public float height;

  public Size()
  {
  }

  public Size( JSONObject jsonObject )
  {
    super( jsonObject );
  }

  public Size( float width, float height )
  {
    this.width = width;
    this.height = height;
  }

  /**
   * Rect's int width and height become floats: Rect(10, 20, 110, 70) gives Size (100.0,50.0).
   */
  public static Size fromRect( Rect rect )
  {
    return new Size( rect.width(), rect.height() );
  }

  public void set( float width, float height )
  {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
      return true;
    if( o == null || getClass() != o.getClass() )
      return false;

    Size size = (Size) o;

    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
    if( Float.compare( size.width, width ) != 0 )
      return false;
    if( Float.compare( size.height, height ) != 0 )
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // -0.0f compares equal to +0.0f here, so both zeros hash to 0. The fields are public and
    // mutable, so changing them alters the hash of a Size already stored in a hash-based
    // collection.
    int result = ( width != +0.0f ? Float.floatToIntBits( width ) : 0 );
    result = 31 * result + ( height != +0.0f ? Float.floatToIntBits( height ) : 0 );
    return result;
  }

  @Override
  public String toString()
  {
    return "Size (" + width + "," + height + ")";
  }
}
