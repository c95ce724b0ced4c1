package com.cytaza.android2.content.overlays.binding;

import com.cytaza.android2.articlemodel.MatchOverlayBinding;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.signal.Signal;

/**
 * Interface for overlays that can be bound to with MatchOverlayBindings.
 */
public interface IBindableOverlayView extends IOverlayView {

  /**
   * Signal that fires when a property on this view changes
   */
  Signal<PropertyChange> getPropertyChangeSignal();

  /**
   * Called to register any bound children with the {@link com.cytaza.android2.content.overlays.binding.OverlayBindingActionService}
   */
  void registerChildrenForBinding(OverlayBindingActionService bindingActionService);

  /**
   * Called to unregister any bound children with the {@link com.cytaza.android2.content.overlays.binding.OverlayBindingActionService}
   */
  void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService);

  /**
   * The flag is passed through as given; this interface sets no rule for how it is handled.
   */
  void handleMatch(MatchOverlayBinding match, boolean cancelOtherMatches);

  /**
   * Signal that fires when an event occurs on this view
   */
  Signal<Event> getEventSignal();

  /**
   * Property changes in the view
   */
  final class PropertyChange {
    /**
     * Plain holder with public mutable fields and no constructor, so any field is null unless the
     * sender sets it.
     */
    public IBindableOverlayView view;
    public String name;
    public String value;
  }

  /**
   * An event that occurs in the view (such as a click)
   */
  final class Event {
    /**
     * Plain holder like PropertyChange; view and type are null unless the sender sets them.
     */
    public IBindableOverlayView view;
    public OnEventOverlayBinding.Type type;
  }
}
