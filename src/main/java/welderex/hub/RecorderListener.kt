package welderex.hub

interface RecorderListener
