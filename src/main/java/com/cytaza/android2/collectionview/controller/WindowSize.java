/*
 * Tracks which of the nine window locations are switched on for one paging window, using one
 * boolean per WindowLocation indexed by ordinal, plus an optional center location. Callers start
 * from all locations off or from each location's shared enabled flag, or copy a whole, right-side
 * or left-side set from another window, and then narrow the set to one vertical or horizontal
 * slice. The unconsume methods also clip each kept location to minWindowIndex through
 * maxWindowIndex and write the lowest and highest surviving item index into a two-element array.
 * Every slice method switches on the center, so it must be set first: a null center throws
 * NullPointerException, and any of the four up or down locations throws IllegalStateException.
 */
package com.cytaza.android2.collectionview.controller;

public class WindowSize
{
	private WindowLocation _centerLocation;
	/**
	 * Sized from the enum, so new constants extend it; every access goes through ordinal() so the
	 * indexes stay aligned.
	 */
	private final boolean[] _locations = new boolean[ WindowLocation.values().length ];

	public WindowSize ( )
	{
		setLocationsToDisabled();
	}

	/////////////////////////////////////////////////////////////////////////////

	public void setCenterLocation ( WindowLocation location )
	{
		_centerLocation = location;
	}

	public WindowLocation getCenterLocation ( )
	{
		return _centerLocation;
	}

	/////////////////////////////////////////////////////////////////////////////

	public void setLocationsToDisabled ( )
	{
		for ( WindowLocation location : WindowLocation.values() )
		{
			_locations[ location.ordinal() ] = false;
		}
	}

	public void setLocationsToInitialValues ( )
	{
		for ( WindowLocation location : WindowLocation.values() )
		{
			// Reads the flags shared through the enum constants, so a setEnabled call anywhere
			// changes what this restores.
			_locations[ location.ordinal() ] = location.isEnabled();
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	public boolean containsEnabledWindowLocation()
	{
		// True if at least one location is on; the center is not consulted.
		for ( boolean location : _locations )
		{
			if ( location == true )
			{
				return true;
			}
		}

		return false;
	}

	public boolean containsEnabledRightSideWindowLocation()
	{
		return	_locations[ WindowLocation.NEAR_RIGHT.ordinal() ] ||
				_locations[ WindowLocation.FAR_RIGHT.ordinal() ];
	}

	public boolean containsEnabledLeftSideWindowLocation()
	{
		return	_locations[ WindowLocation.NEAR_LEFT.ordinal() ] ||
				_locations[ WindowLocation.FAR_LEFT.ordinal() ];
	}

	////////////////////////////////////////////////////////////////////////////

	public void copyEnabledWindowLocations ( WindowSize windowToCopy )
	{
		for ( WindowLocation location : WindowLocation.values() )
		{
			_locations[ location.ordinal() ] = windowToCopy.get( location );
		}
	}

	public void copyEnabledRightWindowLocations ( WindowSize windowToCopy )
	{
		// The center is cleared and then set to the first enabled right location in enum order, so
		// NEAR_RIGHT wins over FAR_RIGHT. If neither is on in the source, the center stays null
		// and the slice methods throw until a center is set.
		_centerLocation = null;

		for ( WindowLocation location : WindowLocation.values() )
		{
			switch ( location )
			{
				case NEAR_RIGHT:
				case FAR_RIGHT:
					{
						boolean isLocationEnabled = windowToCopy.get( location );

						// For example, with NEAR_RIGHT off and FAR_RIGHT on in the source,
						// NEAR_RIGHT is visited first and skipped, and FAR_RIGHT becomes the
						// center.
						if ( isLocationEnabled && ( _centerLocation == null ) )
						{
							_centerLocation = location;
						}

						_locations[ location.ordinal() ] = isLocationEnabled;
					}
					break;

				default:
					_locations[ location.ordinal() ] = false;
					break;
			}
		}
	}

	public void copyEnabledLeftWindowLocations ( WindowSize windowToCopy )
	{
		// Mirrors the right-side copy for NEAR_LEFT and FAR_LEFT; every other location, IN_VIEW
		// included, is turned off.
		_centerLocation = null;

		for ( WindowLocation location : WindowLocation.values() )
		{
			switch ( location )
			{
				case NEAR_LEFT:
				case FAR_LEFT:
					{
						boolean isLocationEnabled = windowToCopy.get( location );

						if ( isLocationEnabled && ( _centerLocation == null ) )
						{
							_centerLocation = location;
						}

						_locations[ location.ordinal() ] = isLocationEnabled;
					}
					break;

				default:
					_locations[ location.ordinal() ] = false;
					break;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	public void consumeVerticalSlice ( )
	{
		// Only the booleans change here; the center location is left as it is.
		switch ( _centerLocation )
		{
			case NEAR_RIGHT:
			case FAR_RIGHT:
			case NEAR_LEFT:
			case FAR_LEFT:
				{
					// Side center: every location except the center is cleared, and the center
					// keeps its previous value, so a disabled center leaves the window empty.
					final int centerIndex = _centerLocation.ordinal();

					for ( int i = 0; i < _locations.length; i++ )
					{
						if ( i != centerIndex )
						{
							_locations[ i ] = false;
						}
					}
				}
				break;

			// In-view center: the vertical column is forced on whatever its previous values were,
			// and the side locations are cleared.
			case IN_VIEW:
				for ( int i = 0; i < _locations.length; i++ )
				{
					final WindowLocation location = WindowLocation.values()[i];

					switch ( location )
					{
						case IN_VIEW:
						case NEAR_DOWN:
						case NEAR_UP:
						case FAR_DOWN:
						case FAR_UP:
							_locations[ i ] = true;
							break;

						default:
							_locations[ i ] = false;
							break;
					}
				}
				break;

			default:
				// Reached for the four up and down locations.
				throw new IllegalStateException( "Unsupported location for vertical slice " + _centerLocation );
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	public void unconsumeAroundVerticalSlice (
		int[] outIndexWindow,
		int focusIndex,
		int minWindowIndex,
		int maxWindowIndex )
	{
		switch ( _centerLocation )
		{
			case NEAR_RIGHT:
			case FAR_RIGHT:
			case NEAR_LEFT:
			case FAR_LEFT:
				{
					// Side center: nothing is clipped against the min and max here; the range is
					// just the focus index when the center is on.
					final int centerIndex = _centerLocation.ordinal();

					for ( int i = 0; i < _locations.length; i++ )
					{
						if ( i == centerIndex )
						{
							// only the center remains; an empty range when it is disabled
							if ( _locations[ i ] )
							{
								outIndexWindow[ 0 ] = focusIndex;
								outIndexWindow[ 1 ] = focusIndex;
							}
							else
							{
								outIndexWindow[ 0 ] = -1;
								outIndexWindow[ 1 ] = -1;
							}
						}
						else
						{
							_locations[ i ] = false;
						}
					}
				}
				break;

			case IN_VIEW:
				// The range starts at the focus and only widens. Because both ends start equal,
				// each kept index can move only one bound, which is why the second test is an
				// else-if.
				outIndexWindow[ 0 ] = focusIndex;
				outIndexWindow[ 1 ] = focusIndex;

				for ( int i = 0; i < _locations.length; i++ )
				{
					if ( _locations[ i ] )
					{
						final WindowLocation location = WindowLocation.values()[i];

						switch ( location )
						{
							case IN_VIEW:
							case NEAR_DOWN:
							case NEAR_UP:
							case FAR_DOWN:
							case FAR_UP:
								// Distances are offsets from the focus. With all five on,
								// focusIndex 5, min 4 and max 10 give IN_VIEW 5, NEAR_UP 4,
								// NEAR_DOWN 6 and FAR_DOWN 7, all kept, while FAR_UP at 3 is
								// dropped, so outIndexWindow becomes [4, 7].
								int elementIndex = focusIndex + location.getDistanceFromInView();
								_locations[ i ] = _locations[ i ] && elementIndex >= minWindowIndex && elementIndex <= maxWindowIndex;

								if ( _locations[ i ] )
								{
									if ( elementIndex < outIndexWindow[ 0 ] )
									{
										outIndexWindow[ 0 ] = elementIndex;
									}
									else if ( elementIndex > outIndexWindow[ 1 ] )
									{
										outIndexWindow[ 1 ] = elementIndex;
									}
								}
								break;

							default:
								// Enabled side locations are dropped from a vertical slice.
								_locations[ i ] = false;
								break;
						}
					}
				}
				break;

			default:
				throw new IllegalStateException( "Unsupported location for vertical slice " + _centerLocation );
		}
	}

	////////////////////////////////////////////////////////////////////////////

	public void unconsumeAroundHorizontalSlice (
		int[] outIndexWindow,
		int focusIndex,
		int minWindowIndex,
		int maxWindowIndex )
	{
		switch ( _centerLocation )
		{
			case NEAR_RIGHT:
			case FAR_RIGHT:
			case NEAR_LEFT:
			case FAR_LEFT:
			case IN_VIEW:
				{
					// A horizontal slice accepts any side center or the in-view center.
					outIndexWindow[ 0 ] = focusIndex;
					outIndexWindow[ 1 ] = focusIndex;

					for ( int i = 0; i < _locations.length; i++ )
					{
						if ( _locations[ i ] )
						{
							final WindowLocation location = WindowLocation.values()[i];

							switch ( location )
							{
								case NEAR_RIGHT:
								case FAR_RIGHT:
								case NEAR_LEFT:
								case FAR_LEFT:
								case IN_VIEW:
									// Offsets are taken relative to the center, not to IN_VIEW.
									// With center NEAR_RIGHT (distance 1) and focusIndex 10,
									// IN_VIEW maps to 9, NEAR_RIGHT to 10, FAR_RIGHT to 11,
									// NEAR_LEFT to 8 and FAR_LEFT to 7; a max of 10 drops
									// FAR_RIGHT and leaves [7, 10].
									int elementIndex = focusIndex + location.getDistanceFromInView() - _centerLocation.getDistanceFromInView();
									_locations[ i ] = _locations[ i ] && elementIndex >= minWindowIndex && elementIndex <= maxWindowIndex;

									if ( _locations[ i ] )
									{
										if ( elementIndex < outIndexWindow[ 0 ] )
										{
											outIndexWindow[ 0 ] = elementIndex;
										}
										else if ( elementIndex > outIndexWindow[ 1 ] )
										{
											outIndexWindow[ 1 ] = elementIndex;
										}
									}
									break;

								default:
									// Up and down locations never survive a horizontal slice.
									_locations[ i ] = false;
									break;
							}
						}
					}
				}
				break;

			default:
				throw new IllegalStateException( "Unsupported location for horizontal slice " + _centerLocation );
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	public void disableFrom ( WindowSize window )
	{
		// Subtracts another window: any location that is on there is turned off here, nothing is
		// turned on, and the center is untouched.
		for ( WindowLocation location : WindowLocation.values() )
		{
			if ( window.get( location) )
			{
				_locations[ location.ordinal() ] = false;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	public boolean get ( WindowLocation location )
	{
		return _locations[ location.ordinal() ];
	}

	@Override
	public String toString()
	{
		// Produces entries such as IN_VIEW:true, NEAR_RIGHT:false in enum order, followed by
		// center:NEAR_RIGHT or center:null.
		StringBuilder builder = new StringBuilder();

		for ( int i = 0; i < _locations.length; i++ )
		{
			builder.append( WindowLocation.values()[ i ] ).append( ":" ).append( _locations[ i ] ).append( ", " );
		}

		builder.append( "center:" ).append( _centerLocation );

		return builder.toString();
	}
}
