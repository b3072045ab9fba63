/*
 * Resolves color state lists and drawables by resource id. On API 23 and up, color lookups go
 * straight to Context.getColorStateList. On older releases, lists inflated from XML are cached per
 * Context in a weak map, each tagged with the Configuration it was built under and dropped once
 * that no longer matches. Plain colors and lists that fail to parse fall through to ContextCompat,
 * and drawables go to ResourceManagerInternal.
 */
package compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class CompatResources
{

  // Pairs an inflated list with the configuration current at inflation, which
  // getCachedColorStateList checks before reuse.
  private static class ColorStateEntry
  {
    final ColorStateList colorStates;
    final Configuration  configuration;

    ColorStateEntry( ColorStateList colorStateList, Configuration configuration )
    {
      this.colorStates = colorStateList;
      this.configuration = configuration;
    }
  }

  // One reusable TypedValue per thread, so lookups don't allocate and concurrent callers don't
  // overwrite each other's value.
  private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();

  // Weak keys let an entry go once its Context is otherwise unreachable; each inner array maps a
  // resource id to its entry.
  private static final WeakHashMap<Context, SparseArray<ColorStateEntry>>
                    colorStateCache = new WeakHashMap<>( 0 );

  // Guards both the map and the arrays inside it, since neither is synchronized itself.
  private static final Object cacheLock = new Object();


  private static void cacheColorStateList( Context context,
    int resId, ColorStateList colorStateList )
  {
    synchronized ( cacheLock )
    {
      SparseArray<ColorStateEntry> entries = colorStateCache.get( context );
      if ( entries == null )
      {
        entries = new SparseArray<>();
        colorStateCache.put( context, entries );
      }
      entries.append( resId, new ColorStateEntry( colorStateList,
        context.getResources().getConfiguration() ) );
    }
  }

  private static ColorStateList getCachedColorStateList( Context context,
    int resId )
  {
    synchronized ( cacheLock )
    {
      final SparseArray<ColorStateEntry> entries = colorStateCache.get( context );
      if ( entries != null && entries.size() > 0 )
      {
        final ColorStateEntry entry = entries.get( resId );
        if ( entry != null )
        {
          // A cached entry is only valid for the configuration it was created with
          if ( entry.configuration.equals( context.getResources().getConfiguration() ) )
          {
            return entry.colorStates;
          }
          else
          {
            // Now lets remove the entry
            entries.remove( resId );
          }
        }
      }
      return null;
    }
  }


  // Only lists inflated here are cached; a null from inflation, as for a plain color value, sends
  // every such lookup to ContextCompat again.
  public static ColorStateList getColorStateList( Context context, int resId )
  {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
    {
      return context.getColorStateList( resId );
    }
    final ColorStateList cachedColorStateList = getCachedColorStateList( context, resId );
    if ( cachedColorStateList != null )
    {
      return cachedColorStateList;
    }
    ColorStateList colorStateList = inflateColorStateList( context, resId );
    if ( colorStateList != null )
    {
      cacheColorStateList( context, resId, colorStateList );
      return colorStateList;
    }
    // Leave it to the framework
    return ContextCompat.getColorStateList( context, resId );
  }

  public static Drawable getDrawable( Context context, int id )
  {
    return ResourceManagerInternal.get().getDrawable( context, id );
  }

  private static TypedValue obtainTypedValue()
  {
    TypedValue tv = typedValueHolder.get();
    if ( tv == null )
    {
      tv = new TypedValue();
      typedValueHolder.set( tv );
    }
    return tv;
  }

  private static ColorStateList inflateColorStateList( final Context ctx, final int id )
  {
    // A plain color value is not XML, so parsing is skipped and null is returned.
    if ( isColorResourceType( ctx, id ) ) return null;

    // try inflate a ColorStateList
    final Resources res = ctx.getResources();
    final XmlResourceParser xrp = res.getXml( id );
    try
    {
      // The context's theme is passed so that theme attribute references in the XML can resolve.
      return ColorStateListInflaterCompat.createFromXml( res, xrp, ctx.getTheme() );
    }
    catch ( Exception e )
    {
      Log.e( "AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e );
    }
    return null;
  }

  private static boolean isColorResourceType( final Context ctx, final int id )
  {
    final Resources resources = ctx.getResources();
    final TypedValue typedValue = obtainTypedValue();
    // Passing true follows references, so an alias to a color still counts as a color.
    resources.getValue( id, typedValue, true );
    return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
      typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
  }


}
