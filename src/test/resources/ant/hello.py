# wsadmin (Jython) script of the example build: args is the dict the WSAdmin task hands it.
print 'hello from wsadmin:', args
